/*
 * Declares the Retrofit POST endpoints for banners: two FIND queries that send a BannerOptionsBody
 * and return a list of BannerModel, one of them marked @NoAuth, and a MARK call that puts the
 * banner id into the URL path.
 */
package com.zentarix.feature.banner.sevice

import com.zentarix.feature.banner.data.BannerModel
import com.zentarix.feature.banner.data.BannerOptionsBody
import com.zentarix.sdk.network.networkcall.NetworkCall
import com.zentarix.sdk.network.service.annotation.NoAuth
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface BannerService {

    companion object {
        const val CLIENT_TYPE = "android"
    }

    @POST("/banners?op=FIND")
    fun getUserBanners(@Body options: BannerOptionsBody): NetworkCall<List<BannerModel>>

    @NoAuth
    @POST("/banners?op=FIND_NO_AUTH")
    fun getStaticBanners(@Body options: BannerOptionsBody): NetworkCall<List<BannerModel>>

    @POST("/banners/{id}?op=MARK")
    fun markBannerRead(@Path(value = "id") id: String): NetworkCall<Void>

}
