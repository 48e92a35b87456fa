package app.route

/** The pages UserWebViewActivity shows, by the "type" extra it reads (1 to 4). */
enum class WebType(val type: Int) {
    TERMS_OF_USE(1),
    PRIVACY_POLICY_URL(2),
    PERSONAL_INFORMATION_COLLECTION_LIST_URL(3),
    PERSONAL_INFORMATION_SHARING_LIST_URL(4),
}
