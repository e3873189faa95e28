/*
 * Creates a checkpoint on the server by posting it to the CHECKPOINT_START service path, and
 * returns the Checkpoint that the inherited three-argument post decodes from the reply.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.Checkpoint;
import com.aldaria.driver.core.domain.AldariaServices;
import com.solberen.webclient.exception.MonetException;

public class CheckpointNetwork extends GenericNetwork<Checkpoint> {

    @Inject
    public CheckpointNetwork() {
        super(Checkpoint.class);
    }

    public Checkpoint createCheckpoint(Checkpoint checkpoint) throws MonetException {
        return post(AldariaServices.CHECKPOINT_START.getText(),
                checkpoint, Checkpoint.class);
    }

}
