/*
 * Supplies parser defaults: a null error result and handleResult false, leaving parseResult
 * abstract.
 */
package im.yixin.gamesdk.parser;

public abstract class BaseResultParser<T> implements ResponseParser<T> {
    @Override
    public T errorResult() {
        return null;
    }

    @Override
    public boolean handleResult() {
        return false;
    }
}
