package services

/**
 * The player's app-wide service, provided by Koin. The player holds it lazily and calls no member
 * of it yet.
 */
class PlayerService
