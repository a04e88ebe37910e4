/* Part of the backend stand-in (see Backend): the data every area shares, kept in memory. */
package backend;

final class Data {
    private Data() {
    }

    static synchronized void reset() {
    }
}
