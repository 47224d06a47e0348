/*
 * Declares the Retrofit call that POSTs a DeviceBean as the JSON body to callRecord/add and emits
 * the raw response.
 */
package com.rensania.callclient.utils

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

interface ServiceApi {
    /**
     * 上传 通话记录
     */
    @POST("callRecord/add")
    fun addCallRecord(@Body deviceBean: DeviceBean): Observable<ResponseBody>
}
