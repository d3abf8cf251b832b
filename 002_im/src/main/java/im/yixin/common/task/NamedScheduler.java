/*
 * A scheduler backed by a ThreadPool2 named "TW#" plus a suffix, "Default" unless given, using the
 * passed or default strategy.
 */
package im.yixin.common.task;

public class NamedScheduler extends BaseScheduler{

    public NamedScheduler() {
        this("Default");
    }

    public NamedScheduler(String suffix) {
        this(suffix, ThreadPool2.DEFAULT_STRATEGY);
    }

    public NamedScheduler(String suffix, ThreadPool2.Strategy strategy) {
        super(new ThreadPool2("TW#" + suffix, strategy));
    }
}
