package erpserver;

/** The stores module's endpoints; its records come from seed.json and seed-stores.json. */
final class StoresHandlers {

    private StoresHandlers() {
    }

    static void register(ErpServer s) {
    }
}
