/*
 * Maps the region manager's region and subdomain strings onto the two enums that select the blank
 * preview image.
 */
package com.norletor.iqplayer.notebook.adapter.internal.creation

import android.content.Context
import com.norletor.smartregionapi.SMARTRegionManager

class RegionProviderImpl(private val context: Context) : RegionProvider {

    companion object {
        private const val ENVIRONMENT_PROD = "prod"
        private const val ENVIRONMENT_PREPROD = "preprod"
        private const val ENVIRONMENT_DEV = "dev"
    }

    override fun getServiceRegion(): ServiceRegion {
        val region = SMARTRegionManager(context).region!!
        // Any non-blank region other than "default" counts as EU. A blank or "default" region
        // gives GLOBAL, and a null region throws.
        return if (region.isNotBlank() && region != "default")
            ServiceRegion.EU
        else
            ServiceRegion.GLOBAL
    }

    override fun getWebServiceSubDomain(): WebServiceSubDomain {
        val subdomain = SMARTRegionManager(context).subdomain
        // An unrecognised or null subdomain falls back to PROD, so "staging" gives PROD.
        return when (subdomain) {
            ENVIRONMENT_PROD -> WebServiceSubDomain.PROD
            ENVIRONMENT_PREPROD -> WebServiceSubDomain.PREPROD
            ENVIRONMENT_DEV -> WebServiceSubDomain.DEV
            else -> WebServiceSubDomain.PROD
        }
    }
}
