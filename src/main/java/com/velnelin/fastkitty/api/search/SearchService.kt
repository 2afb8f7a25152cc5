/*
 * Retrofit endpoints that load recommended games and search games by title, sending the query as
 * the title parameter.
 */
package com.velnelin.fastkitty.api.search

import com.velnelin.fastkitty.api.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface SearchService {
    @GET("game/rec.json")
    suspend fun loadRecommentGameList(): Response<RecommentGameResult>

    @GET("search/game.json")
    suspend fun loadSearchGameResultList(@Query("title") query: String): Response<SearchGameResult>
}
