/*
 * Outcomes of checking whether an entry may be accepted, each with a fixed integer code.
 */
package Model.Enum;

public enum EntryValidationStatus {
    AnswerCountIsReached(0),
    ThisFormIsNotActiveForWeb(1),
    InvalidInvitation(2),
    InviteeLinkUsed(3),
    FormNotActive(4),
    FormNotStarted(5),
    FormIsExpired(6),
    MaxVotesReached(7),
    FormDuplicateAnswer(8),
    None(9),
    AccessDenied(10),
    ThisFormIsNotActiveForEmail(11),
    ThisFormIsNotActiveForKiosk(12),
    ThisFormIsNotActiveForTablet(13),
    Error(14),
    FormDeleted(15);
    /**
     * The code from getValue is what AnswerService writes to an answer's Status and compares in
     * STATUS queries; None is 9 and Error is 14.
     */
    private int value;

    EntryValidationStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
