/* Part of the backend stand-in (see Backend): registers every area's endpoints. */
package backend;

final class Apis {
    private Apis() {
    }

    static void registerAll() {
        AccountApi.register();
        ChatApi.register();
    }
}
