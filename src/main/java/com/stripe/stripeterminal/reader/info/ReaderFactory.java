/*
 * Turns a REST reader record into a Reader, always tagged VERIFONE_P400, with its info built by
 * ReaderInfoFactory.
 */
package com.stripe.stripeterminal.reader.info;

import com.stripe.stripeterminal.model.Reader;
import com.stripe.stripeterminal.model.ReaderModel;
import com.stripe.stripeterminal.devicemodel.RestReader;

public final class ReaderFactory {

  public static final Factory factory = new Factory();


  public static final class Factory {
    public final Reader create(RestReader restReader) {
      ReaderModel model = ReaderModel.VERIFONE_P400;
      // The last argument is false here, whereas the simulated adapter's readers pass true.
      return new Reader(null, null, model, ReaderInfoFactory.factory.fromRestReader(restReader), false);
    }

    private Factory() {
    }
  }
}
