/*
 * Builds one shared Retrofit instance over one OkHttpClient and hands out service proxies from it.
 * Both are created once, on first access to the object, so every service made by create shares the
 * same timeouts, retry setting, body logging and connection pool.
 */
package com.rensania.callclient.utils

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object NetworkUtils {
    /**
     * 构建 所有webService的 共用client
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .callTimeout(30, TimeUnit.SECONDS) // 设置超时时间
        .addInterceptor(HttpLoggingInterceptor()
            .setLevel(HttpLoggingInterceptor.Level.BODY)) // 设置okhttp 日志拦截器
        .readTimeout(15, TimeUnit.SECONDS) // 设置读取超时时间
        .writeTimeout(15, TimeUnit.SECONDS) // 设置写超时时间
        .retryOnConnectionFailure(true) // 设置连接失败后重试
        .build()


    /**
     * The base URL is read from the system property only on first access; changing the property
     * later has no effect, and Retrofit rejects a base URL that does not end in a slash.
     */
    private val retrofit: Retrofit =
        Retrofit.Builder()
            .baseUrl(System.getProperty("api.baseUrl", "https://api.example/")) // 设置域名（系统属性 api.baseUrl 可改指本机服务）
            .addConverterFactory(GsonConverterFactory.create()) // 设置结果转换器 gson
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) // 设置处理器
            .client(okHttpClient) // 写入 提前初始化好的 客户端配置
            .build()

    /**
     * create service 通用泛型
     */
    fun <T> create(serviceClass: Class<T>): T {
        // Returns a proxy implementing the interface; Retrofit throws IllegalArgumentException if
        // serviceClass is not an interface.
        return retrofit.create(serviceClass)
    }
}
