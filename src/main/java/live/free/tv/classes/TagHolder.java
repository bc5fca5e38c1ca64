package live.free.tv.classes;

public final class TagHolder {

    /**
     * Holds the runtime class's simple name.
     */
    private final String simpleName = this.getClass().getSimpleName();

    public TagHolder() {
    }

}
