package im.yixin.gamesdk.f.parser;

/**
 * Defaults: a failed parse yields null, and the task unwraps the response envelope before parsing.
 */
public abstract class BaseResultParser<T> implements ResultParser<T> {
    @Override
    public T errorResult() {
        return null;
    }

    @Override
    public boolean handleResult() {
        return false;
    }
}
