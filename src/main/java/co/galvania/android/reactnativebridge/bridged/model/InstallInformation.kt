/*
 * Holds an install's environment, company id and user salt, and converts them to and from a string
 * map under fixed keys. fromMap and asMap use the same keys and environment strings, so a map
 * produced by asMap parses back to an equal instance.
 */
package co.galvania.android.reactnativebridge.bridged.model

@Suppress("ConstantConditionIf")
data class InstallInformation(
    val environment: ENVIRONMENT,
    val companyId: String,
    val userSalt: String
) {
    companion object {
        private const val STR_NAME_STAG = "stag"
        private const val STR_NAME_DEMO = "demo"
        private const val STR_NAME_PROD = "prod"

        private const val KEY_ENVIRONMENT = "environment"
        private const val KEY_COMPANY_ID = "companyId"
        private const val KEY_USER_SALT = "userSalt"

        enum class ENVIRONMENT(val asString: String) {
            STAGING(STR_NAME_STAG),
            DEMO(STR_NAME_DEMO),
            PRODUCTION(STR_NAME_PROD)
        }

        @JvmStatic
        fun envyFromString(input: String?): ENVIRONMENT? {
            // Matching ignores case, so "PROD" gives PRODUCTION, while any other word such as
            // "production", or null, gives null.
            return when (input?.toLowerCase()) {
                STR_NAME_STAG -> ENVIRONMENT.STAGING
                STR_NAME_DEMO -> ENVIRONMENT.DEMO
                STR_NAME_PROD -> ENVIRONMENT.PRODUCTION
                else -> null
            }
        }

        @JvmStatic
        fun fromMap(map: HashMap<String, String>): InstallInformation? = map.let {
            val environment = envyFromString(it[KEY_ENVIRONMENT])
            val companyId = it[KEY_COMPANY_ID]
            val userSalt = it[KEY_USER_SALT]

            // All three keys must be present; a missing key or an unknown environment yields null,
            // while empty strings are accepted.
            if (environment != null && companyId != null && userSalt != null) {
                InstallInformation(
                    environment,
                    companyId,
                    userSalt
                )
            } else {
                null
            }
        }
    }

    /**
     * Built on first access and then reused, which holds because every property is a val.
     */
    val asMap: HashMap<String, String> by lazy {
        hashMapOf(
            KEY_ENVIRONMENT to environment.asString,
            KEY_COMPANY_ID to companyId,
            KEY_USER_SALT to userSalt
        )
    }
}
