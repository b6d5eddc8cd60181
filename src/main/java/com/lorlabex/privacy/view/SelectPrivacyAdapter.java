package com.lorlabex.privacy.view;

/**
 * The privacy items that a pop-up lists for the user to tick: the adapters of the layouts show
 * SelectPrivacyData entries.
 */
public final class SelectPrivacyAdapter {

    private SelectPrivacyAdapter() {
    }

    /**
     * One item: its text and whether the user ticked it.
     */
    public static class SelectPrivacyData {

        private String message;
        private boolean selectStatus;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public boolean getSelectStatus() {
            return selectStatus;
        }

        public void setSelectStatus(boolean selectStatus) {
            this.selectStatus = selectStatus;
        }
    }
}
