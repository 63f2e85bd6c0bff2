package com.miberex.token.pushes;

/**
 * Contract for TokenManager.
 */
public interface TokenManagerContract {

  /**
   * Sends a token to the server.
   *
   * @param token The token to be sent to the server.
   */
  void sendTokenToServer(String token);
}
