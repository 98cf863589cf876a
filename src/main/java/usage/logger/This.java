package usage.logger;

public class This {
    public static final String[] supported_country_code = {"SA", "AE", "KW", "BH", "JO", "QA", "LB"};
    public static final String[] supported_languages = {"العربية", "English"};
}
