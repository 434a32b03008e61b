package com.bravefen.bo.ims;

/**
 * Where a tenant's documents are kept: the Camel endpoint prefix that the routes append their folders to, and the
 * document folders of the practice.
 */
public class DocServerConfiguration {

    private String routePath;
    private DocPathConfiguration docPathConfiguration;

    public String getRoutePath() {
        return routePath;
    }

    public void setRoutePath(final String routePath) {
        this.routePath = routePath;
    }

    public DocPathConfiguration getDocPathConfiguration() {
        return docPathConfiguration;
    }

    public void setDocPathConfiguration(final DocPathConfiguration docPathConfiguration) {
        this.docPathConfiguration = docPathConfiguration;
    }

    public static class DocPathConfiguration {

        private String basePath;
        private String patientDocumentPath;

        public String getBasePath() {
            return basePath;
        }

        public void setBasePath(final String basePath) {
            this.basePath = basePath;
        }

        public String getPatientDocumentPath() {
            return patientDocumentPath;
        }

        public void setPatientDocumentPath(final String patientDocumentPath) {
            this.patientDocumentPath = patientDocumentPath;
        }
    }
}
