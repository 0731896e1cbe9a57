package unnamed;

/**
 * Shows a newly loaded resource in a target, for example with an animation. transition returns false when
 * it has not put the resource in the target, so the target sets it itself.
 */
public interface ResourceTransition {
    boolean transition(Object current, Target target);

    /**
     * The view side of a transition: the target that the resource goes into.
     */
    interface Target {
    }
}
