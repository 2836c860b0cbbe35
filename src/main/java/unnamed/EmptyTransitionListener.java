package unnamed;

public class EmptyTransitionListener implements xm0.f {
    @Override
    public void a(xm0 transition) {

    }

    @Override
    public void b(xm0 transition) {

    }

    @Override
    public void d(xm0 transition) {

    }
}
