package user;

/** The signed-in user's profile as the session keeps it. */
public interface UserInfo2 {
    String getUserId();
    String getAccount();
    String getRealAccount();
    String getNickName();
    String getRealName();
    String getCountryCode();
    String getSign();
    String getSex();
    String getBirthDate();
    String getPic();
    String getRemark();
}
