/* Part of the backend stand-in (see Backend): registers every area's endpoints. */
package backend;

final class Apis {
    private Apis() {
    }

    static void registerAll() {
        AccountApi.register();
        ContactsApi.register();
        WalletApi.register();
        TendersApi.register();
        DocsApi.register();
        StudioApi.register();
        CircleApi.register();
        ConsultApi.register();
        LiveApi.register();
        ChatApi.register();
    }
}
