/*
 * Maps an observer and a response to an HttpRequest2; EMPTY always returns null.
 */
package unnamed;

public interface Resolver2 {
    HttpRequest2 resolve(Observer2 observer, Response2 response);

    static Resolver2 EMPTY = new Resolver2() {
        @Override
        public HttpRequest2 resolve(Observer2 observer, Response2 response) {
            return null;
        }
    };

}
