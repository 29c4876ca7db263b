/**
 * Plain holder for one quiz item: the question text, four answer options A to D and a detail
 * string, all public fields filled once by the constructor.
 */
final class QuizQuestion {
    public String question;
    public String optionA;
    public String optionB;
    public String optionC;
    public String optionD;
    public String detail;

    public QuizQuestion(String question, String optionA, String optionB, String optionC, String optionD, String detail) {
        this.question = question;
        this.optionA = optionA;
        this.optionB = optionB;
        this.optionC = optionC;
        this.optionD = optionD;
        this.detail = detail;
    }
}
