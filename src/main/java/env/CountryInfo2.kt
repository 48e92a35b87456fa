package env

/** One selectable environment: a country and the server the app talks to there. */
interface CountryInfo2 {
    val countryEn: String
    val country: String
    val appUrl: String
    val countryId: String
    val serverNodeCode: String?
}
