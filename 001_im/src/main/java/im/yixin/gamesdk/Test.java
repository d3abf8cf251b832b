/*
 * Standalone entry point that prints a fixed version string to standard output.
 */
package im.yixin.gamesdk;

public class Test {
    public static void main(String[] args) {
        String b = "6.0";
        System.out.println("b = " + b);
    }
}
