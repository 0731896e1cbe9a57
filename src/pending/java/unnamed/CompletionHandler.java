/*
 * Abstract base that extends BaseHandler and implements Handler without adding members.
 */
package unnamed;

public abstract class CompletionHandler extends BaseHandler implements Handler {

}
