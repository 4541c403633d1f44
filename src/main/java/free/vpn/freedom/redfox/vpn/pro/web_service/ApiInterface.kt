/*
 * Retrofit API with three GET endpoints under BASE_URL, each returning a Call whose JSON Gson
 * decodes into a server list or a WebResponse. create() builds a new Retrofit client each time it
 * is called.
 */
package free.vpn.freedom.redfox.vpn.pro.web_service

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

interface ApiInterface {

    companion object {
        /**
         * Read only when create() runs, so changing it affects only clients created afterwards.
         */
        var BASE_URL =
            "https://config-server.example/app/"

        fun create(): ApiInterface {

            val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(BASE_URL)
                .build()
            return retrofit.create(ApiInterface::class.java)
        }
    }

    @GET("shadowServer.php")
    fun getServers(): Call<List<ServerConfig>>

    @GET("shadowConfig.php")
    fun getConfig(): Call<WebResponse>

    @GET("api/servers")
    fun getMasterServers(): Call<List<MasterServer>>


}
