package app.billing.result;

/**
 * One value posted by the billing manager, with an optional flag.
 */
public class LoadResult {
    private final Object value;
    /**
     * A boxed Boolean, so the flag may be null, which is distinct from false.
     */
    private final Boolean flag;

    public LoadResult(Object value, Boolean flag) {
        this.value = value;
        this.flag = flag;
    }

    public Object getValue() {
        return value;
    }

    public Boolean getFlag() {
        return flag;
    }
}
