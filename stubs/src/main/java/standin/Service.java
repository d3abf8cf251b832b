package standin;

/** One part of the stand-in server (listed in META-INF/services/standin.Service); install() routes its paths. */
public interface Service {
    void install();
}
