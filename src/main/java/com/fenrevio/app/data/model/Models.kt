package com.fenrevio.app.data.model

data class User(
    val id: Int,
    val username: String,
    val email: String,
    val winnings: Double,
    val referralCode: String,
    val isBanned: Boolean,
    val banReason: String,
)

data class Match(
    val id: String,
    val gameId: String,
    val gameName: String,
    val title: String,
    val status: String,
    val matchMode: String,
    val mapType: String,
    val entryFee: Double,
    val prizePool: Double,
    val perKill: Double,
    val startTime: String,
    val totalPlayers: Int,
    val joinedPlayers: Int,
    val prizeDetails: List<String>,
    val joined: Boolean,
)

data class Announcement(val id: Int, val message: String)

data class HomeBanner(val id: Int, val title: String, val imageUrl: String, val link: String)

data class GameHub(val id: String, val name: String, val imageUrl: String)

data class Game(val id: String, val hubId: String, val name: String, val imageUrl: String)

data class CoinPackOffer(
    val id: Int,
    val title: String,
    val subtitle: String,
    val amountInr: Double,
    val amountPaise: Int?,
    val totalCoins: Int,
    val bonusCoins: Int,
    val is_first_purchase: Boolean,
)

data class MatchResult(val rank: Int, val player: String, val kills: Int, val prize: Double)

data class Transaction(val id: Int, val type: String, val amount: Double, val note: String, val createdAt: String)

data class LeaderboardEntry(val rank: Int, val username: String, val winnings: Double)

data class AppNotification(val id: Int, val title: String, val message: String, val createdAt: String)

data class Offer(val id: Int, val title: String, val description: String, val link: String)
