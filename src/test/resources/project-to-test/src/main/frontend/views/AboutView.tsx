import { Button, EmailField, Notification, TextField } from '@vaadin/react-components';
import { useState } from 'react';

export default function AboutView() {
  const [name, setName] = useState('');
  // Thanks the user by name
  return (
    <section>
      <TextField label="Name" value={name} onValueChanged={(e) => setName(e.detail.value)} />
      <EmailField label="Email" />
      <Button onClick={() => Notification.show(`Thanks, ${name}`)}>Send</Button>
    </section>
  );
}
