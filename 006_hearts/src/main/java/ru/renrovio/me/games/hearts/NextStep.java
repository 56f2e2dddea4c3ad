package ru.renrovio.me.games.hearts;

/**
 * The card just played. HeartsGame keeps one and refills it with each step, so the table reads
 * the card before asking for the next step.
 */
class NextStep {
    private Card card;

    NextStep(HeartsGame game) {
    }

    /**
     * hand is the player whose card it is; the table needs only the card.
     */
    void setStep(Hand hand, Card card) {
        this.card = card;
    }

    Card getCard() {
        return card;
    }
}
