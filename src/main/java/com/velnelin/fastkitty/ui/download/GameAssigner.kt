/*
 * A function object that stores the given Game on a DownloadInfo and returns it; null passes
 * through as null.
 */
package com.velnelin.fastkitty.ui.download

import com.velnelin.fastkitty.entity.DownloadInfo
import com.velnelin.fastkitty.entity.Game

internal class GameAssigner(private val game: Game) :
    (DownloadInfo?) -> DownloadInfo? {
    override fun invoke(list: DownloadInfo?): DownloadInfo? {
        list?.game = game
        return list;
    }
}
