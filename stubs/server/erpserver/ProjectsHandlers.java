package erpserver;

/** The projects module's endpoints; its records come from seed.json and seed-projects.json. */
final class ProjectsHandlers {

    private ProjectsHandlers() {
    }

    static void register(ErpServer s) {
    }
}
