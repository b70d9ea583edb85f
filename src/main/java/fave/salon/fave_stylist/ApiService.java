package fave.salon.fave_stylist;

import e.d.d.o_2;

import java.util.HashMap;

import p.a0.a_2;
import p.a0.f_2;
import p.a0.y;

public interface ApiService {
    /**
     * uri passed to ApiRequester.request is used as the path.
     */
    @f_2
    p.d_2<o_2> get(@y String path);
    @p.a0.o_2
    p.d_2<o_2> post(@y String path, @a_2 HashMap<String,Object> data);
}
