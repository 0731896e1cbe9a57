package unnamed;

public class UpperCaseMatcher extends CharFilter {
    @Override
    public boolean isUpper(char c) {
        return Character.isUpperCase(c);
    }
}
