/*
 * Holds the version, company type and file-provider authority used across the app.
 */
package com.belverio.h5application

object Constants {

    const val APP_VERSION = "1.0.2"

    const val APP_FILE_PROVIDER = "com.belverio.hgylh5.fileprovider"

    const val COMPANY_TYPE = 1001
}
