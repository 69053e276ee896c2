/*
 * Lists the VMG commands. Each is tied to the fixed integer id that its command class passes to
 * the base constructor.
 */
package com.samsung.vvm.carrier.vzw.volte.vmg.command;

public enum VmgCommand
{
    CHECK_ELIGIBILITY (0),
    RETRIEVE_FT_NO_OF_DAYS (1),
    RETRIEVE_TC_TEXT (2),
    RETRIEVE_TC_VERSION (3),
    RETRIEVE_SPG_URL (4),
    SUBSCRIPTION (5);

    private final int commandId;

    private VmgCommand(int i)
    {
        this.commandId = i;
    }

    public final int getCommandId()
    {
        return commandId;
    }
}
