// Stand-in for the Comscore analytics SDK (not served): the clients that measurements go to.
package com.comscore;

import java.util.ArrayList;
import java.util.List;

public final class Configuration {
    public final List<PublisherConfiguration> publishers = new ArrayList<>();
    public final List<PartnerConfiguration> partners = new ArrayList<>();

    public void addClient(PublisherConfiguration publisher) {
        publishers.add(publisher);
    }

    public void addClient(PartnerConfiguration partner) {
        partners.add(partner);
    }
}
