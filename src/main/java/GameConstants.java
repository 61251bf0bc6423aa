/**
 * Shared constants of the game; MainCanvas implements it and reads none of them yet.
 */
interface GameConstants {
}
