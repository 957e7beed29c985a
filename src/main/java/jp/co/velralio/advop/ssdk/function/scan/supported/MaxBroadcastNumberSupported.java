/*
 * Holds four destination limits read from the capability, fixed at construction; the getters
 * return them unchanged.
 */
package jp.co.velralio.advop.ssdk.function.scan.supported;

/**
 * The most destinations one job may have: address-book mails, typed mails, folders and all
 * together.
 */
public final class MaxBroadcastNumberSupported {

    private final int mails;
    private final int manualMails;
    private final int folders;
    private final int totals;

    /**
     * Parameter order is mails, manual mails, folders, totals; swapping two ints still compiles,
     * so keep call sites in this order.
     */
    public MaxBroadcastNumberSupported(int mails, int manualMails, int folders, int totals) {
        this.mails = mails;
        this.manualMails = manualMails;
        this.folders = folders;
        this.totals = totals;
    }

    public int getSupportedMails() {
        return mails;
    }

    public int getSupportedManualMails() {
        return manualMails;
    }

    public int getSupportedFolders() {
        return folders;
    }

    public int getSupportedTotals() {
        return totals;
    }
}
