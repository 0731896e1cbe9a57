/*
 * A Command that captures a request and a response when constructed. execute is final and passes
 * both to the subclass's handle, so subclasses add behavior only through handle, and each call to
 * execute repeats it.
 */
package unnamed;

public abstract class StudyResponseCommand implements Command {

    public final Object request;
    public final Object response;

    public StudyResponseCommand(Object request, Object response) {
        this.request = request;
        this.response = response;
    }

    public abstract void handle(Object request, Object response);

    @Override
    public final void execute() {
        handle(request, response);
    }

    @Override
    public String toString() {
        // Fields are appended with String.valueOf, so a null request or response prints as "null".
        final StringBuffer sb = new StringBuffer("StudyResponseCommand{");
        sb.append("request=").append(request);
        sb.append(", response=").append(response);
        sb.append('}');
        return sb.toString();
    }

}
