package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Surefire listener: the stand-in server and its trust store are up before the first test, outside any sandbox. */
public class StandInListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        StandInServer.start();
    }
}
