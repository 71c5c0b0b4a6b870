package erpserver;

/** The purchase module's endpoints; its records come from seed.json and seed-purchase.json. */
final class PurchaseHandlers {

    private PurchaseHandlers() {
    }

    static void register(ErpServer s) {
    }
}
