/*
 * Declares token access: check against one or more Token.IDs, peek, get, and reset the document
 * index.
 */
package pl.galretra.antibot.libraries.snakeyaml.scanner;

import pl.galretra.antibot.libraries.snakeyaml.tokens.Token;

public interface Scanner {
    public boolean checkToken(Token.ID ... choices);

    public Token peekToken();

    public Token getToken();

    public void resetDocumentIndex();
}
