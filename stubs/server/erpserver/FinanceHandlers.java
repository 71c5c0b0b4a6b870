package erpserver;

/** The finance module's endpoints; its records come from seed.json and seed-finance.json. */
final class FinanceHandlers {

    private FinanceHandlers() {
    }

    static void register(ErpServer s) {
    }
}
