/**
 * Holds an invitation's sender, recipient list, subject and body, and can list every participant
 * with the sender appended at the end.
 */
class GroupInvitation {
    private String sender;
    private String[] recipients;
    private String subject;
    private String body;

    public GroupInvitation(String sender_, String[] recipients_, String subject_, String body_) {
        sender = sender_;
        recipients = recipients_;
        subject = subject_;
        body = body_;
    }

    public final String getSender() {
        return sender;
    }

    /**
     * Builds a fresh array one longer than recipients, copies each recipient in order and puts the
     * sender last. For example, recipients {a, b} and sender s give {a, b, s}. The stored
     * recipients array itself is left unchanged.
     */
    public final String[] getAllRecipients() {
        String[] allPeople = new String[recipients.length + 1];
        int idx = 0;
        while (idx < allPeople.length - 1) {
            allPeople[idx] = recipients[idx];
            idx++;
        }
        allPeople[allPeople.length - 1] = sender;
        return allPeople;
    }

    public final String getSubject() {
        return subject;
    }

    public final String getBody() {
        return body;
    }
}
