package erpserver;

/** The hr module's endpoints; its records come from seed.json and seed-hr.json. */
final class HrHandlers {

    private HrHandlers() {
    }

    static void register(ErpServer s) {
    }
}
