/*
 * Four states marking each boom and reboom as pending or done.
 */
package com.torvabex.app.protectedtools;

enum BoomStateEnum {
    DidBoom,
    WillBoom,
    DidReboom,
    WillReboom,
}
