/*
 * Reports which service region and environment subdomain the device uses.
 */
package com.norletor.iqplayer.notebook.adapter.internal.creation

interface RegionProvider {
    fun getServiceRegion(): ServiceRegion
    fun getWebServiceSubDomain(): WebServiceSubDomain
}
