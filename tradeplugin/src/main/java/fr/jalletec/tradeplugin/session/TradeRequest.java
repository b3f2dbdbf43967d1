/*
 * Holds one pending request: who sent it, who receives it, and a deadline in epoch milliseconds.
 * isExpired compares the clock strictly, so at exactly the deadline the request still counts as
 * live.
 */
package fr.jalletec.tradeplugin.session;

import org.bukkit.entity.Player;

/**
 * A pending request from requester to target; expirationTime is the deadline in epoch milliseconds.
 */
public final class TradeRequest {
    private final Player requester;
    private final Player target;
    private final long   expirationTime;

    public TradeRequest(Player requester, Player target, long expirationTime) {
        this.requester      = requester;
        this.target         = target;
        this.expirationTime = expirationTime;
    }

    public Player  getRequester()      { return requester; }
    public Player  getTarget()         { return target;    }
    public long    getExpirationTime() { return expirationTime; }
    public boolean isExpired()         { return System.currentTimeMillis() > expirationTime; }
}
