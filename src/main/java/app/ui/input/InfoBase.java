/*
 * Generic base implementing InfoProvider for an INFO type, with no members.
 */
package app.ui.input;

public class InfoBase<INFO> implements InfoProvider<INFO> {
}
