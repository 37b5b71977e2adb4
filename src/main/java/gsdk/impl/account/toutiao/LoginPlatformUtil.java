/*
 * Maps a numeric login user type to the lowercase name of its platform.
 */
package gsdk.impl.account.toutiao;

/**
 * The platform name of a login user type.
 */
public class LoginPlatformUtil {

    public static String getPlatformNameByUserType(int userType) {
        switch (userType) {
            case 1: return "guest";
            case 2: return "phone";
            case 3: return "email";
            case 4: return "facebook";
            case 5: return "google";
            case 6: return "twitter";
            case 7: return "apple";
            case 8: return "line";
            case 9: return "kakao";
            // Any other type, such as 0 or 42, gives an empty string rather than null.
            default: return "";
        }
    }
}
