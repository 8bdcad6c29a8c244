/*
 * Holds the pairing data returned by the server: the activation code, a posture analysis, pairing
 * questions, a status and an unpair flag. Only doUnpair has a setter here. The other fields can
 * only be read, and they stay null or 0 unless something else assigns them.
 */
package syvania;

import java.util.ArrayList;

import syvania.beans.PostureAnalysis;

public class ServerPayload {
    private boolean doUnpair = false;
    private String activationCode;
    private PostureAnalysis postureAnalysis;
    private ArrayList<String> pairingQuestions;
    private int pairingStatus;

    public String getActivationCode() {
        return activationCode;
    }

    public ArrayList<String> getAvailableTrustLevels() {
        // Despite its name, this returns the pairingQuestions list itself, not a copy.
        return pairingQuestions;
    }

    public PostureAnalysis getPostureAnalysis() {
        return postureAnalysis;
    }

    public int getStatus() {
        return pairingStatus;
    }

    public boolean isDoUnpair() {
        return doUnpair;
    }

    public void setDoUnpair(boolean doUnpair) {
        this.doUnpair = doUnpair;
    }
}
