final class QuestionMessage {
    private String text;

    public QuestionMessage(String first, String second, String third) {
        this.text = third;
    }

    public final String getText() {
        return text;
    }
}
