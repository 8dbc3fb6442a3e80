// Stand-in for LiteCommands' ResultHandlerChain: only what this project calls.
package dev.rollczi.litecommands.handler.result;

/** The handlers here never pass a result on, so the chain has no members. */
public final class ResultHandlerChain<SENDER> {
}
